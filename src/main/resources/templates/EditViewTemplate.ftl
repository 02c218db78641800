<#assign var = model.className?uncap_first>
<template>
    <div>
        <el-form :model="formData" ref="form" label-width="${labelWidth}" v-loading="loading">
<#list model.fields as f>
<#if f.showInForm!false>
            <el-form-item prop="${f.modelName}" label="${f.remark!f.modelName}">
<#switch f.formType!''>
<#case 'number'>
                <el-input-number v-model="formData.${f.modelName}"></el-input-number>
<#break>
<#case 'date'>
                <el-date-picker v-model="formData.${f.modelName}" type="date" value-format="yyyy-MM-dd"></el-date-picker>
<#break>
<#case 'datetime'>
                <el-date-picker v-model="formData.${f.modelName}" type="datetime" value-format="yyyy-MM-ddTHH:mm:ss"></el-date-picker>
<#break>
<#case 'switch'>
                <el-switch v-model="formData.${f.modelName}"></el-switch>
<#break>
<#case 'select'>
                <el-select v-model="formData.${f.modelName}">
                    <el-option v-for="item in ${f.modelName}Options" :key="item.value" :label="item.label" :value="item.value"></el-option>
                </el-select>
<#break>
<#default>
                <el-input v-model="formData.${f.modelName}"></el-input>
</#switch>
            </el-form-item>
</#if>
</#list>
            <el-form-item>
                <el-button type="primary" @click="onSave" :loading="saving">保存</el-button>
                <el-button @click="$router.go(-1)">取消</el-button>
            </el-form-item>
        </el-form>
    </div>
</template>
<script>
export default {
    name: '${model.className}Edit',
    data() {
        return {
            formData: {},
            loading: false,
            saving: false,
<#list model.fields as f>
<#if (f.showInForm!false) && (f.formType!'') == 'select'>
            ${f.modelName}Options: ${f.optionsValue!'[]'},
</#if>
</#list>
        };
    },
    created() {
        if (this.$route.query.id) {
            this.loading = true;
            this.$http
                .get('/${var}/get/' + this.$route.query.id)
                .then(res => (this.formData = res.data))
                .finally(() => (this.loading = false));
        }
    },
    methods: {
        onSave() {
            this.saving = true;
            this.$http
                .post('/${var}/save', this.formData)
                .then(() => {
                    this.$message.success('成功');
                    this.$router.go(-1);
                })
                .finally(() => (this.saving = false));
        }
    }
};
</script>
